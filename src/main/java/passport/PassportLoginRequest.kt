package passport

/**
 * What the passport login screen needs: the login page URL, the client, whether the page is
 * loaded by POST of the URL's query, and the redirect URI the page returns the code to.
 */
data class PassportLoginRequest(
    val authUrl: String,
    val clientId: String,
    val enablePost: Boolean,
    val redirectUri: String
)
