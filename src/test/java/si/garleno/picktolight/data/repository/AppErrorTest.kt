/*
 * Checks how HTTP status codes and network exceptions map to AppError values.
 */
package si.garleno.picktolight.data.repository

import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import org.junit.Assert.assertEquals
import org.junit.Test

class AppErrorTest {

    @Test
    fun httpStatusesMapByCodeAndContext() {
        // Only 400 and 404 keep the ErrorContext of the call; the other listed statuses map to
        // errors without context, and an unlisted code such as 418 becomes Unexpected carrying
        // that code.
        assertEquals(AppError.BadRequest(ErrorContext.LINK), httpError(400, ErrorContext.LINK))
        assertEquals(AppError.NotFound(ErrorContext.UNLINK), httpError(404, ErrorContext.UNLINK))
        assertEquals(
            listOf(AppError.Unauthorized, AppError.Forbidden, AppError.RequestTimeout, AppError.Conflict, AppError.ServerError,
                AppError.ServiceUnavailable, AppError.Unexpected(418)),
            listOf(401, 403, 408, 409, 500, 503, 418).map { httpError(it, ErrorContext.FLASH) }
        )
    }

    @Test
    fun networkFailuresMapByKind() {
        // ConnectException is itself a SocketException, so the specific kinds must be tested
        // first; a plain SocketException means ConnectionLost, and any other IOException means
        // GenericConnection.
        assertEquals(
            listOf(AppError.CannotConnect, AppError.Timeout, AppError.HostNotFound, AppError.SslError, AppError.ConnectionLost,
                AppError.GenericConnection),
            listOf(ConnectException(), SocketTimeoutException(), UnknownHostException("pricer.invalid"), SSLHandshakeException("x"),
                SocketException("reset"), IOException("x")).map(::networkError)
        )
    }
}
