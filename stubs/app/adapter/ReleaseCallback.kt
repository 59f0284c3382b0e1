// Stand-in for the callback handed to a release: it names the API the release was made through.
package app.adapter

class ReleaseCallback(val api: HostApi)
