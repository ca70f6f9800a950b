// Stand-in for media3's MediaMetricsListener: keeps the events instead of reporting them to the platform metrics service.
package androidx.media3.exoplayer.analytics

import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent

class MediaMetricsListener {
    val reported = mutableListOf<Any>()

    companion object {
        fun a(listener: MediaMetricsListener, event: PlaybackErrorEvent) = listener.reported.add(event)

        fun b(listener: MediaMetricsListener, event: PlaybackMetrics) = listener.reported.add(event)

        fun c(listener: MediaMetricsListener, event: NetworkEvent) = listener.reported.add(event)

        fun d(listener: MediaMetricsListener, event: TrackChangeEvent) = listener.reported.add(event)

        fun e(listener: MediaMetricsListener, event: PlaybackStateEvent) = listener.reported.add(event)
    }
}
