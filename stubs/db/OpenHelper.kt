// Stand-in for a database open helper, as a factory of them builds it.
package db

interface OpenHelper
