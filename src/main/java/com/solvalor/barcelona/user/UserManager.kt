package com.solvalor.barcelona.user

import com.janrain.android.Jump
import com.solvalor.barcelona.BarcelonaApplication

/**
 * The reader's account with the paper's sign-in service. Created at app start only when sign-in
 * is enabled for this paper (R.bool.sso_enabled).
 */
class UserManager private constructor() {

    enum class Status {
        NOT_STARTED, CONFIGURING, RECONFIGURING, READY, SIGNING_IN, FAILED
    }

    /**
     * Written on the caller's thread and then on the main thread, so it is volatile.
     */
    @Volatile
    var status = Status.NOT_STARTED
        private set

    /**
     * The sign-in service is set up on the main thread once the app has finished starting.
     */
    fun startWhenPossible() {
        // Set at once on the calling thread, so status leaves NOT_STARTED before Jump.init runs.
        // Any later call, retry() included, reports RECONFIGURING.
        status = if (status == Status.NOT_STARTED) Status.CONFIGURING else Status.RECONFIGURING
        BarcelonaApplication.getApplication().mainThreadExecutor.execute {
            // READY whether or not a reader is signed in.
            status = try {
                Jump.init(BarcelonaApplication.getApplication())
                Status.READY
            } catch (t: Throwable) {
                // Any Throwable, errors included, ends in FAILED instead of reaching the main
                // thread.
                Status.FAILED
            }
        }
    }

    fun retry() {
        startWhenPossible()
    }

    companion object {
        var sharedInstance: UserManager? = null
            private set

        fun create(): UserManager {
            val userManager = UserManager()
            // Each create() replaces the shared instance.
            sharedInstance = userManager
            return userManager
        }
    }
}
