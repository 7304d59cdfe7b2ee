package net.obvifen.simplescreensaver.screensaver

import logging.Logger

object ErrorLogger {
    /**
     * One fixed message for every source; the throwable carries the detail.
     */
    fun log(throwable: Throwable) = Logger.log(throwable, "Screensaver source failed")
}
