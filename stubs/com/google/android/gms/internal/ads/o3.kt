// Stand-in for the ads library's database configuration: context i, name u, callback v and e, whether
// the database lives in the no-backup directory.
package com.google.android.gms.internal.ads

import android.content.Context
import dbcallback.OpenHelperCallback

class o3(@JvmField val i: Context?, @JvmField val u: String?, @JvmField val v: OpenHelperCallback?, @JvmField val e: Boolean)
