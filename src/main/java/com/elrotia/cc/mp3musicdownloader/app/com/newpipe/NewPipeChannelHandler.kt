/*
 * Routes Flutter method-channel calls by name to handlers that check their arguments, run
 * NewPipeExtractorService work on the IO dispatcher from a main-thread coroutine scope, and answer
 * the Dart side with maps, lists or booleans. Every handler rejects a missing or empty argument
 * before launching anything, or sends its reply from inside the coroutine. All instance calls go
 * through one shared service object and one scope. The two initialization methods use
 * companion-level functions on the service rather than the instance.
 */
package com.elrotia.cc.mp3musicdownloader.app.com.newpipe

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handler for NewPipe-related method channel calls
 */
class NewPipeChannelHandler(
    @Suppress("UNUSED_PARAMETER") private val channel: MethodChannel
) {
    
    /**
     * One extractor instance serves every search, stream-info and suggestion call made through
     * this handler.
     */
    private val newPipeExtractorService = NewPipeExtractorService()
    /**
     * Main dispatcher so that, after each IO block finishes, the result callbacks run on the
     * platform thread, which Flutter requires for channel replies.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    
    companion object {
        // The Dart side must use this same string as its channel name for its calls to reach this
        // handler.
        const val CHANNEL_NAME = "com.elrotia/online_audio"
    }
    
    /**
     * Handle method calls from MethodChannel
     */
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Unknown method names get notImplemented, which Flutter reports on the Dart side as a
        // MissingPluginException; the two init methods read no arguments.
        when (call.method) {
            "searchAudio" -> searchAudio(call, result)
            "getAudioStreamInfo" -> getAudioStreamInfo(call, result)
            "getBestAudioStream" -> getBestAudioStream(call, result)
            "getSearchSuggestions" -> getSearchSuggestions(call, result)
            "initializeNewPipe" -> initializeNewPipe(result)
            "forceReinitializeNewPipe" -> forceReinitializeNewPipe(result)
            else -> result.notImplemented()
        }
    }
    
    private fun searchAudio(call: MethodCall, result: MethodChannel.Result) {
        // A missing key yields null; audioType falls back to "all" when it is absent.
        val query = call.argument("query") as String?
        val audioType = call.argument("audioType") as String? ?: "all"
        
        // Null and "" are rejected synchronously here, so no coroutine is started for them.
        if (query.isNullOrEmpty()) {
            result.error("INVALID_QUERY", "Search query cannot be empty", null)
            return
        }
        
        coroutineScope.launch {
            try {
                // The extraction runs on IO; withContext suspends and then resumes on Main, so
                // result.success below is called on the main thread.
                val searchResults = withContext(Dispatchers.IO) {
                    newPipeExtractorService.searchOnlineAudio(query, audioType)
                }
                
                // Each track becomes a map of plain values because the standard message codec only
                // encodes primitives, lists and maps; these key names are what the Dart side
                // reads.
                val resultsList = searchResults.map { track ->
                    mapOf(
                        "trackId" to track.trackId,
                        "title" to track.title,
                        "artist" to track.artist,
                        "album" to track.album,
                        "coverUrl" to track.coverUrl,
                        "duration" to track.duration,
                        "viewCount" to track.viewCount,
                        "uploadDate" to track.uploadDate
                    )
                }
                
                result.success(resultsList)
            } catch (e: Exception) {
                // Any exception from the IO block becomes SEARCH_ERROR; a null exception message
                // shows up as "Search failed: null".
                result.error("SEARCH_ERROR", "Search failed: ${e.message}", null)
            }
        }
    }
    
    private fun getAudioStreamInfo(call: MethodCall, result: MethodChannel.Result) {
        val trackId = call.argument("trackId") as String?
        
        if (trackId.isNullOrEmpty()) {
            result.error("INVALID_TRACK_ID", "Track ID cannot be empty", null)
            return
        }
        
        coroutineScope.launch {
            try {
                val streamInfo = withContext(Dispatchers.IO) {
                    newPipeExtractorService.getAudioStreamInfo(trackId)
                }
                
                // A null return is reported as EXTRACTION_ERROR, while a thrown exception goes to
                // STREAM_INFO_ERROR below, so Dart can tell the two cases apart.
                if (streamInfo == null) {
                    result.error("EXTRACTION_ERROR", "Failed to extract audio stream info", null)
                    return@launch
                }
                
                // audioStreams and relatedAudio become lists of maps; when the service returns
                // empty lists, Dart receives empty lists.
                val streamInfoMap = mapOf(
                    "trackId" to streamInfo.trackId,
                    "title" to streamInfo.title,
                    "artist" to streamInfo.artist,
                    "album" to streamInfo.album,
                    "coverUrl" to streamInfo.coverUrl,
                    "duration" to streamInfo.duration,
                    "description" to streamInfo.description,
                    "audioStreams" to streamInfo.audioStreams.map { stream ->
                        mapOf(
                            "url" to stream.url,
                            "format" to stream.format,
                            "bitrate" to stream.bitrate,
                            "averageBitrate" to stream.averageBitrate,
                            "sampleRate" to stream.sampleRate
                        )
                    },
                    "relatedAudio" to streamInfo.relatedAudio.map { related ->
                        mapOf(
                            "trackId" to related.trackId,
                            "title" to related.title,
                            "artist" to related.artist,
                            "album" to related.album,
                            "coverUrl" to related.coverUrl,
                            "duration" to related.duration,
                            "viewCount" to related.viewCount,
                            "uploadDate" to related.uploadDate
                        )
                    }
                )
                
                result.success(streamInfoMap)
            } catch (e: Exception) {
                result.error("STREAM_INFO_ERROR", "Failed to get stream info: ${e.message}", null)
            }
        }
    }
    
    private fun getBestAudioStream(call: MethodCall, result: MethodChannel.Result) {
        // Taken before validation so every logged total spans the whole call, including the wait
        // for the IO dispatcher.
        val startTime = System.currentTimeMillis()
        val trackId = call.argument("trackId") as String?
        
        if (trackId.isNullOrEmpty()) {
            result.error("INVALID_TRACK_ID", "Track ID cannot be empty", null)
            return
        }
        
        println("NewPipeMethodChannel: [PERF] Starting getBestAudioStream for trackId: $trackId")
        
        coroutineScope.launch {
            try {
                val extractionStart = System.currentTimeMillis()
                val streamInfo = withContext(Dispatchers.IO) {
                    newPipeExtractorService.getAudioStreamInfo(trackId)
                }
                // For example, extractionStart 1000 and a finish at 1850 log 850ms.
                val extractionTime = System.currentTimeMillis() - extractionStart
                println("NewPipeMethodChannel: [PERF] Stream info extraction took ${extractionTime}ms")
                
                if (streamInfo == null) {
                    val totalTime = System.currentTimeMillis() - startTime
                    println("NewPipeMethodChannel: [PERF] FAILED after ${totalTime}ms - extraction returned null")
                    result.error("EXTRACTION_ERROR", "Failed to extract audio stream info", null)
                    return@launch
                }
                
                val selectionStart = System.currentTimeMillis()
                // Selection is called on the Main dispatcher, outside withContext, using the info
                // already fetched above.
                val bestStream = newPipeExtractorService.getBestAudioStream(streamInfo)
                val selectionTime = System.currentTimeMillis() - selectionStart
                println("NewPipeMethodChannel: [PERF] Best stream selection took ${selectionTime}ms")
                
                // Reached when extraction succeeded but selection returned null, giving NO_STREAM
                // instead of EXTRACTION_ERROR.
                if (bestStream == null) {
                    val totalTime = System.currentTimeMillis() - startTime
                    println("NewPipeMethodChannel: [PERF] FAILED after ${totalTime}ms - no stream available")
                    result.error("NO_STREAM", "No audio stream available", null)
                    return@launch
                }
                
                val mappingStart = System.currentTimeMillis()
                // trackInfo repeats only six fields of the stream info; description and related
                // audio are left out of this reply.
                val bestStreamMap = mapOf(
                    "url" to bestStream.url,
                    "format" to bestStream.format,
                    "bitrate" to bestStream.bitrate,
                    "averageBitrate" to bestStream.averageBitrate,
                    "sampleRate" to bestStream.sampleRate,
                    "trackInfo" to mapOf(
                        "trackId" to streamInfo.trackId,
                        "title" to streamInfo.title,
                        "artist" to streamInfo.artist,
                        "album" to streamInfo.album,
                        "coverUrl" to streamInfo.coverUrl,
                        "duration" to streamInfo.duration
                    )
                )
                // mappingTime covers only building the map, not the reply.
                val mappingTime = System.currentTimeMillis() - mappingStart
                
                val totalTime = System.currentTimeMillis() - startTime
                println("NewPipeMethodChannel: [PERF] TOTAL getBestAudioStream completed in ${totalTime}ms (mapping: ${mappingTime}ms)")
                // take(100) trims long URLs in the log; a shorter URL is printed whole, and "..."
                // is appended in both cases.
                println("NewPipeMethodChannel: [PERF] Stream URL: ${bestStream.url.take(100)}...")
                
                result.success(bestStreamMap)
            } catch (e: Exception) {
                // The failure total is measured from the same startTime, so it includes any
                // extraction time already spent.
                val totalTime = System.currentTimeMillis() - startTime
                println("NewPipeMethodChannel: [PERF] FAILED getBestAudioStream after ${totalTime}ms with error: ${e.message}")
                e.printStackTrace()
                result.error("STREAM_ERROR", "Failed to get best stream: ${e.message}", null)
            }
        }
    }
    
    private fun getSearchSuggestions(call: MethodCall, result: MethodChannel.Result) {
        val query = call.argument("query") as String?
        
        if (query.isNullOrEmpty()) {
            // Unlike searchAudio, an empty query is not an error here; Dart simply receives an
            // empty list.
            result.success(emptyList<String>())
            return
        }
        
        coroutineScope.launch {
            try {
                val suggestions = withContext(Dispatchers.IO) {
                    newPipeExtractorService.getSearchSuggestions(query)
                }
                
                result.success(suggestions)
            } catch (e: Exception) {
                // Failures are logged and turned into an empty list, so this method never sends an
                // error to Dart.
                println("NewPipe: Suggestions error: ${e.message}")
                result.success(emptyList<String>())
            }
        }
    }
    
    /**
     * initialize runs on IO; warmUpInBackground is then called back on Main, and true is sent once
     * it returns. An exception from either call becomes INIT_ERROR.
     */
    private fun initializeNewPipe(result: MethodChannel.Result) {
        coroutineScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    NewPipeExtractorService.initialize()
                }
                
                // Start background warm-up
                NewPipeExtractorService.warmUpInBackground()
                
                result.success(true)
            } catch (e: Exception) {
                result.error("INIT_ERROR", "Failed to initialize NewPipe: ${e.message}", null)
            }
        }
    }
    
    /**
     * Same pattern as initializeNewPipe but with no warm-up step; an exception from
     * forceReinitialize becomes REINIT_ERROR.
     */
    private fun forceReinitializeNewPipe(result: MethodChannel.Result) {
        coroutineScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    NewPipeExtractorService.forceReinitialize()
                }
                
                result.success(true)
            } catch (e: Exception) {
                result.error("REINIT_ERROR", "Failed to force reinitialize NewPipe: ${e.message}", null)
            }
        }
    }
}
