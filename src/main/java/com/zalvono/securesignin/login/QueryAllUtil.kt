/*
 * Races connection probes against candidate addresses for a server and returns the first base URL
 * whose API-info query passes validation. An address and protocol flag are expanded into up to two
 * URLs. Each URL gets a ConnectionManager and runs on its own thread through a completion service.
 * The first success wins and the remaining probes are stopped. The shared executor field lets
 * cancelTest stop a running probe from outside, and each new run cancels the previous one before
 * storing its own pool; if nothing succeeds, the collected failures are thrown in a fixed priority
 * order.
 */
package com.zalvono.securesignin.login

import android.content.Context
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.api.ApiInfoWebApi
import com.zalvono.sylib.data.SynoURL
import java.io.IOException
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object QueryAllUtil {

    /**
     * Pool of the run in progress. Each new call replaces it and cancelTest clears it, so only the
     * most recent run can be cancelled.
     */
    internal var executor: ExecutorService? = null

    fun cancelTest() {
        // Interrupts the probe threads of the current run; calling it with no run stored does
        // nothing.
        executor?.shutdownNow()
        executor = null
    }

    suspend fun testPortAndQueryAll(context: Context,
                                    address: String,
                                    isHttps: Boolean): HttpUrl {
        return testPortAndQueryAll(context, getPossibleUrlList(address, isHttps))
    }

    suspend fun testPortAndQueryAll(context: Context, urls: List<URL>): HttpUrl {
        return withContext(Dispatchers.IO) {
            // One thread per URL so all probes run at the same time; maxOf keeps the size at least
            // 1 for an empty list, because a fixed pool of 0 threads is rejected.
            val executor = Executors.newFixedThreadPool(maxOf(urls.size, 1))
            val executorService: ExecutorCompletionService<HttpUrl> =
                    ExecutorCompletionService(executor)

            // The old pool is cancelled before this one is stored, so an earlier run's threads are
            // interrupted and a later cancelTest targets this run.
            cancelTest()
            this@QueryAllUtil.executor = executor

            var validHttpUrl: HttpUrl? = null
            var apiCode: AppWebApiException? = null
            var sslException: IOException? = null
            var exception: Exception? = null
            try {
                var taskNum = 0
                // URLs that cannot be converted to an HttpUrl are dropped, so taskNum can be smaller than
                // urls.size.
                urls
                        .mapNotNull { it.toHttpUrlOrNull() }
                        .forEach {
                            ConnectionManager(context, it, "", it.host).also { cm ->
                                executorService.submit(
                                        QueryCallable(cm, it)
                                )
                                // Counts only submitted tasks, which bounds how many results the
                                // loop below waits for.
                                taskNum++
                            }
                        }
                if (taskNum > 0) {
                    var taskIdx = 0
                    var future: Future<HttpUrl>?
                    while (true) {
                        try {
                            // The first result is awaited with no limit. A poll that times out
                            // returns null, leaving future null while still using up one slot.
                            // Example: with two URLs, if the first fails and the second stays
                            // silent for 10 s, taskIdx reaches 2 and the loop ends.
                            future = if (taskIdx++ == 0) {
                                executorService.take()
                            } else {
                                // Each further result is waited for at most 10 seconds.
                                executorService.poll(10, TimeUnit.SECONDS)
                            }
                            // Futures from the completion service are already done, so get returns
                            // at once; a task failure is rethrown here as ExecutionException.
                            future?.get()?.let {
                                validHttpUrl = it
                            }
                            // Stops at the first success, or once as many results as tasks have
                            // been taken.
                            if (validHttpUrl != null || taskIdx >= taskNum) {
                                break
                            }
                        } catch (e: Exception) {
                            // Failures are sorted into three slots that set the throw order after
                            // the loop: API errors, then I/O errors, then anything else.
                            when (e) {
                                is AppWebApiException -> {
                                    apiCode = e as AppWebApiException
                                }
                                is InterruptedException,
                                is ExecutionException -> {
                                    // A direct InterruptedException normally has no cause, so it
                                    // reaches the else branch.
                                    val cause = e.cause
                                    when (cause) {
                                        is AppWebApiException -> {
                                            // ExecutionException wraps the exception thrown by the task
                                            apiCode = cause
                                        }
                                        is IOException -> {
                                            // SSL errors always replace the kept exception; other IOExceptions only the first is kept
                                            if (cause is SSLHandshakeException ||
                                                    cause is SSLPeerUnverifiedException) {
                                                sslException = cause
                                            } else if (sslException == null) {
                                                sslException = cause
                                            }
                                        }
                                        else -> {
                                            if (e is InterruptedException) {
                                                exception = e
                                            } else if ((e as ExecutionException?)?.cause is InterruptedException?
                                            ) {
                                                exception = (e as ExecutionException?)?.cause as InterruptedException?
                                            } else {
                                                e.printStackTrace()
                                                exception = e
                                            }
                                        }
                                    }
                                }
                                else -> {
                                    e.printStackTrace()
                                    exception = e
                                }
                            }
                            // A failure also uses up one task slot. Without this check the loop
                            // would wait again after every task has reported.
                            if (taskIdx >= taskNum) {
                                break
                            }
                        }
                    }
                }
            } finally {
                // Runs on every exit path, so probes still running after the winner are
                // interrupted and the pool is released.
                cancelTest()
            }

            // 1. validHttpUrl found.
            // 2. AppWebApiException found.
            // 3. IOException found.
            // 4. Other Exception found.

            if (validHttpUrl != null) {
                // A success is returned even when other probes failed before it.
                return@withContext validHttpUrl
            }
            if (apiCode != null) {
                throw apiCode
            }
            if (sslException != null) {
                throw sslException!!
            }
            if (exception != null) {
                throw exception!!
            }
            // Reached when no URL could be parsed, or when every remaining wait timed out without
            // any failure being recorded.
            throw RuntimeException("no result")
        }
    }

    /**
     * Compose addresses according to the user input address and the protocol state. Port would be
     * automatically appended to the user input address.
     *
     * @param userInputAddress the address from user input that would be used as a base to compose
     * possible addresses
     * @param isHttps the protocol state
     * @return a list contains the possible addresses.
     */
    private fun getPossibleUrlList(userInputAddress: String, isHttps: Boolean): List<URL> {
        val possibleSynoUrlList = mutableListOf<URL>()
        val httpsSynoUrl = SynoURL.composeValidURL(userInputAddress, isHttps, 5000, 5001)
        httpsSynoUrl?.let {
            possibleSynoUrlList.add(it.url)
        }

        // No further port is tried when the first URL does not use the default port.
        if (httpsSynoUrl != null && !httpsSynoUrl.isUseDefaultPort) {
            return possibleSynoUrlList
        }

        val httpSynoUrl = SynoURL.composeValidURL(userInputAddress, isHttps, 80, 443)
        httpSynoUrl?.let {
            // Avoid the possible duplication.
            if (httpsSynoUrl?.port != httpSynoUrl.port) {
                possibleSynoUrlList.add(it.url)
            }
        }
        // The list holds zero, one or two URLs; an empty list makes testPortAndQueryAll end with
        // the no result exception.
        return possibleSynoUrlList
    }

    /**
     * Probe run on the pool. It queries API info through its ConnectionManager, lets validate
     * throw on an unacceptable answer, and returns the base URL it was built with as the working
     * address.
     */
    internal class QueryCallable(private val connectionManager: ConnectionManager,
                                 private val baseUrl: HttpUrl) :
            Callable<HttpUrl> {

        /**
         * runBlocking holds the pool thread until the async query finishes, so the completion
         * service only sees the future complete after the whole check.
         */
        override fun call(): HttpUrl = runBlocking {
            val vo = ApiInfoWebApi.queryAsync(connectionManager).await()
            // exception should be thrown here to trigger ExecutionException in ExecutorService
            connectionManager.validate(vo)
            baseUrl
        }
    }
}
