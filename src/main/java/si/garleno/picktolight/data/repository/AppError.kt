package si.garleno.picktolight.data.repository

import java.io.EOFException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/** A failed backend call, as the screens show it (see localizedMessage). */
sealed class AppError : Exception() {
    object CannotConnect : AppError()
    object Timeout : AppError()
    object HostNotFound : AppError()
    object ConnectionLost : AppError()
    object SslError : AppError()
    object GenericConnection : AppError()
    object Unauthorized : AppError()
    object Forbidden : AppError()
    object RequestTimeout : AppError()
    object Conflict : AppError()
    object ServerError : AppError()
    object ServiceUnavailable : AppError()
    data class BadRequest(val context: ErrorContext) : AppError()
    data class NotFound(val context: ErrorContext) : AppError()
    data class Unexpected(val code: Int) : AppError()
}

/** Maps an HTTP error status of the call made for [context]. */
fun httpError(code: Int, context: ErrorContext): AppError = when (code) {
    400 -> AppError.BadRequest(context)
    401 -> AppError.Unauthorized
    403 -> AppError.Forbidden
    404 -> AppError.NotFound(context)
    408 -> AppError.RequestTimeout
    409 -> AppError.Conflict
    502, 503, 504 -> AppError.ServiceUnavailable
    in 500..599 -> AppError.ServerError
    else -> AppError.Unexpected(code)
}

/** Maps a failure that left no HTTP status: refused, timed out, unknown host, broken or TLS. */
fun networkError(e: Throwable): AppError = when (e) {
    is AppError -> e
    is ConnectException -> AppError.CannotConnect
    is SocketTimeoutException -> AppError.Timeout
    is UnknownHostException -> AppError.HostNotFound
    is SSLException -> AppError.SslError
    is SocketException, is EOFException -> AppError.ConnectionLost
    else -> AppError.GenericConnection
}
