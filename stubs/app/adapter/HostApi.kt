// Stand-in for the host API: its registrar holds the store of live instances.
package app.adapter

class HostApi(val registrar: Registrar) {
    class Registrar(val store: Any)
}
