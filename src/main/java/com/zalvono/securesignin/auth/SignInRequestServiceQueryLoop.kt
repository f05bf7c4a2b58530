/*
 * Polls the stored authenticators for sign-in requests as an extension on SignInRequestService.
 * Each round snapshots the repository and starts one async fetch per eligible authenticator. Each
 * pass of the loop then handles only the first fetch that select returns. A handled result is
 * saved when it reports an update, and its authenticator is queried again after a delay unless the
 * round targets one id. Once every first fetch of the round has finished, the listener is notified
 * on the main thread.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import android.util.Log
import com.zalvono.securesignin.Constant
import com.zalvono.securesignin.auth.SignInRequestService.SignInRequestJob
import com.zalvono.securesignin.auth.SignInRequestService.SignInRequestResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.selects.select
import kotlin.jvm.internal.Ref

internal suspend fun SignInRequestService.queryLoop(initialDelay: Long) {
    if (initialDelay > 0) {
        delay(initialDelay)
    }

    // Queries run as children of this scope, which also drives the isActive checks
    coroutineScope {
        // jobList holds the round's first fetches that are still pending, while runningJobs also
        // holds the delayed re-queries, so an empty jobList marks the end of a round.
        var jobList = mutableListOf<SignInRequestJob>()
        var runningJobs = mutableListOf<SignInRequestJob>()
        // Passed as a Ref so toSignInRequestResult and reportQueryFinished see the same value.
        val hasRequest = Ref.BooleanRef()
        var authenticatorIdToHandle: String? = null

        // Null means a new round must be built; otherwise it holds the result that select returned
        // on the last pass.
        var finishedResult: SignInRequestResult? = null
        while (true) {
            val finishedResultInternal = finishedResult
            if (finishedResultInternal == null) {
                if (!isActive) break

                Log.d(TAG, "Running query")
                // The list is copied, so the round iterates a fixed snapshot.
                val authenticators = ArrayList(AuthRepository.dataOrEmpty)

                hasRequest.element = false
                // The priority id is taken and cleared together, so it applies to one round only,
                // and it is read only when a round starts.
                authenticatorIdToHandle = highPriorityAuthenticatorId
                highPriorityAuthenticatorId = null
                jobList = mutableListOf()

                for (it in authenticators) {
                    if (authenticatorIdToHandle != null && it.authenticatorId != authenticatorIdToHandle) {
                        continue
                    }
                    // Skip authenticators that were just restored
                    if (it.status == AuthModel.Status.JUST_RESTORED) {
                        continue
                    }
                    val qJob = async {
                        fetchQueryResult(it, this@queryLoop)
                    }
                    jobList.add(SignInRequestJob(qJob, it))
                }
                // With nothing to query, the listener is cleared rather than reported, and a full
                // interval passes before the next snapshot.
                if (jobList.isEmpty()) {
                    if (onQueryFinishListener != null) {
                        withContext(Dispatchers.Main) {
                            clearQueryFinishListener(this@queryLoop)
                        }
                    }
                    delay(Constant.REQUEST_POLLING_INTERVAL)
                    continue
                }
                runningJobs = ArrayList(jobList)
            } else {
                // Removing the job counts the round down; for example, with three authenticators
                // the third result empties jobList and triggers the report below.
                jobList.remove(finishedResultInternal.job)
                runningJobs.remove(finishedResultInternal.job)
                if (finishedResultInternal.queryResult.isUpdating) {
                    if (finishedResultInternal.queryResult.isUpdatingForBackup) {
                        // Schedule a backup only for updates that need one
                        AuthRepository.saveDataAndScheduleBackUp(this@queryLoop)
                    } else {
                        AuthRepository.saveData(this@queryLoop)
                    }
                }
                // Without a targeted id, the finished authenticator is queried again after 10 s, so
                // runningJobs never empties. A targeted round instead drains and then waits 500
                // ms.
                if (authenticatorIdToHandle == null) {
                    val authModel = finishedResultInternal.job.authModel
                    val qJob = async {
                        fetchDelayedQueryResult(authModel, this@queryLoop)
                    }
                    runningJobs.add(SignInRequestJob(qJob, authModel))
                }

                if (jobList.isEmpty()) {
                    if (onQueryFinishListener != null) {
                        withContext(Dispatchers.Main) {
                            reportQueryFinished(this@queryLoop, hasRequest)
                        }
                    }
                }

                if (!isActive) {
                    Log.d(TAG, "Cancel child jobs")
                    // coroutineScope waits for its children, so the pending fetches are cancelled
                    // before the break, or leaving would block on them.
                    runningJobs.forEach {
                        it.deferred.cancel()
                    }
                    break
                }
            }

            if (runningJobs.isNotEmpty()) {
                // Resumes with the first deferred to complete; the others stay in runningJobs for
                // later passes.
                finishedResult = select<SignInRequestResult> {
                    runningJobs.forEach { job ->
                        job.deferred.onAwait { queryResult ->
                            // hasRequest is reset at each round start, so it reports requests
                            // found since the round began.
                            toSignInRequestResult(queryResult, hasRequest, job)
                        }
                    }
                }
            } else {
                // Poll again sooner while a specific authenticator is being handled
                delay(if (authenticatorIdToHandle != null) Constant.REQUEST_POLLING_SHORT_INTERVAL else Constant.REQUEST_POLLING_INTERVAL)
                // Null makes the next pass start a fresh round.
                finishedResult = null
            }
        }
    }
}
