/*
 * Keeps a video usage counter, atomic so threads can share it, beside an executor; resetDirectly
 * zeroes it and logs the reset.
 */
package video.usage

import logging.Logger
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

class VideoUsageControl(@JvmField val executor: Executor) {

    @JvmField
    val videoUsage = AtomicInteger(0)

    fun resetDirectly() {
        videoUsage.set(0)
        Logger.log("VideoUsageControl", "resetDirectly: mVideoUsage reset!")
    }

}
