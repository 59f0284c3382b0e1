// Stand-in for the ads library's decoder counters: h frames and f buffers.
package com.google.android.gms.internal.ads

class ZD(@JvmField val h: Int, @JvmField val f: Int)
