/*
 * Answers Flutter method-channel calls for AppMainActivity, choosing a group of methods by the
 * handlerId fixed at construction. Id 0 covers audio-read permission checks and requests and the
 * local audio query. Id 1 hands calls to the activity's NewPipeChannelHandler, and id 2 extracts
 * file metadata through MediaHelper. Any other id answers only getCountry. Permission requests do
 * not reply at once: the MethodChannel.Result is stored in activity.pendingCallback and the
 * request uses activity.requestCode, so the reply is left to whatever later reads that callback.
 */
package app.channel

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager

import com.elrotia.cc.mp3musicdownloader.app.com.AppMainActivity
import com.elrotia.cc.mp3musicdownloader.app.com.newpipe.NewPipeChannelHandler

import media.util.MediaHelper

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.util.Locale

/**
 * One instance serves one handlerId, and an unknown id is not rejected but falls into the
 * getCountry branch.
 */
class MainChannelHandler(
    @JvmField val activity: AppMainActivity,
    @JvmField val handlerId: Int
) : MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (handlerId) {
            0 -> {
                when (call.method) {
                    "requestPermission" -> {
                        activity.pendingCallback = result
                        // API 33 (TIRAMISU) and later use the media-specific audio permission,
                        // while older releases use external storage read access; the same choice
                        // is repeated in the other two branches and has to stay the same in all
                        // three.
                        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            arrayOf("android.permission.READ_MEDIA_AUDIO")
                        } else {
                            arrayOf("android.permission.READ_EXTERNAL_STORAGE")
                        }
                        // Nothing is sent on result here, so the stored pendingCallback is the
                        // only handle left for answering this call.
                        ActivityCompat.requestPermissions(
                            activity,
                            permissions,
                            activity.requestCode
                        )
                    }
                    "checkPermission" -> {
                        // This only checks and never requests, replying true or false at once.
                        val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_AUDIO") == PackageManager.PERMISSION_GRANTED
                        } else {
                            ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        }
                        result.success(granted)
                    }
                    "fetchAllLocalAudios" -> {
                        val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_AUDIO") == PackageManager.PERMISSION_GRANTED
                        } else {
                            ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        }
                        // With access already granted, the activity's query answers result itself;
                        // otherwise this takes the same path as requestPermission and the reply
                        // again waits on pendingCallback.
                        if (granted) {
                            activity.queryAudioFiles(result)
                        } else {
                            activity.pendingCallback = result
                            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                arrayOf("android.permission.READ_MEDIA_AUDIO")
                            } else {
                                arrayOf("android.permission.READ_EXTERNAL_STORAGE")
                            }
                            ActivityCompat.requestPermissions(
                                activity,
                                permissions,
                                activity.requestCode
                            )
                        }
                    }
                    else -> result.notImplemented()
                }
            }
            1 -> {
                // Forwarded to the NewPipeChannelHandler, if any
                val handler: NewPipeChannelHandler? = activity.channelHandler
                handler?.handleMethodCall(call, result)
            }
            2 -> {
                when (call.method) {
                    "extractMetadata" -> {
                        val filePath = call.argument<String>("filePath")
                        if (filePath != null) {
                            try {
                                // A null playerHelper gives a successful null reply rather than an
                                // error; the helper is only tested, and extraction goes through
                                // the static MediaHelper.
                                val metadata = if (activity.playerHelper != null) {
                                    MediaHelper.extractMetadata(filePath)
                                } else {
                                    null
                                }
                                result.success(metadata)
                            } catch (e: Exception) {
                                // Any exception from extraction becomes a METADATA_ERROR reply
                                // that carries its message.
                                result.error("METADATA_ERROR", "Failed to extract metadata: ${e.message}", null)
                            }
                        } else {
                            result.error("INVALID_ARGUMENT", "filePath is required", null)
                        }
                    }
                    "extractBatchMetadata" -> {
                        val filePaths = call.argument<List<String>>("filePaths")
                        if (filePaths != null) {
                            try {
                                val metadataList = if (activity.playerHelper != null) {
                                    // Results keep input order, e.g. paths [a, b] give
                                    // [metadata(a), metadata(b)]; one failing path throws out of
                                    // map and fails the whole batch with METADATA_ERROR, with no
                                    // partial list.
                                    filePaths.map { MediaHelper.extractMetadata(it) }
                                } else {
                                    null
                                }
                                result.success(metadataList)
                            } catch (e: Exception) {
                                result.error("METADATA_ERROR", "Failed to extract batch metadata: ${e.message}", null)
                            }
                        } else {
                            result.error("INVALID_ARGUMENT", "filePaths list is required", null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
            else -> {
                if (call.method == "getCountry") {
                    // SIM country first, then network country (not on CDMA), then the default locale
                    val telephonyManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    // A device whose SIM reports a country keeps it here, while a missing SIM
                    // value leaves country null and moves on to the network step.
                    var country = telephonyManager?.simCountryIso?.let { AppMainActivity.toUpperTrimmedOrNull(it) }
                    if (telephonyManager == null || country == null) {
                        // A null telephonyManager also lands here, so the network lookup is
                        // skipped and country stays null.
                        country = if (telephonyManager != null && telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                            telephonyManager.networkCountryIso?.let { AppMainActivity.toUpperTrimmedOrNull(it) }
                        } else {
                            null
                        }
                    }
                    // This is reached when both telephony steps gave nothing; the default locale's
                    // country is the last source, and the elvis turns a null into an empty string
                    // so the reply is never null.
                    if (telephonyManager == null || country == null) {
                        country = AppMainActivity.toUpperTrimmedOrNull(Locale.getDefault().country) ?: ""
                    }
                    result.success(country)
                } else {
                    result.notImplemented()
                }
            }
        }
    }
}
