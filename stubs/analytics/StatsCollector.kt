// Stand-in for the analytics collector that hands events to the adapters; they keep no reference to it.
package analytics

interface StatsCollector
