package model

/**
 * A load error of the login web view.
 */
data class WebViewError(val url: String, val code: Int, val message: String)
