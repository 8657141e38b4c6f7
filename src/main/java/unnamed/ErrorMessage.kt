/*
 * Maps framework error codes to localized messages; 202 and 203 share one message, 300 returns a
 * fixed literal instead of a resource, and any other code gets the unknown-error string.
 */
package unnamed

fun getErrorMessage(code: Int): String {

    return when (code) {
        100 ->
            ResourceUtils.getString(R.string.no_data_framenwork)
        200 ->
            ResourceUtils.getString(R.string.no_more_data_framenwork)
        300 -> "pasre error"
        202, 203 ->
            ResourceUtils.getString(R.string.network_connect_lost_framenwork)
        204 ->
            ResourceUtils.getString(R.string.download_fail_framenwork)
        400 ->
            ResourceUtils.getString(R.string.system_error_framenwork)
        401 ->
            ResourceUtils.getString(R.string.params_error_framenwork)
        else -> ResourceUtils.getString(R.string.unknow_error_framenwork)

    }
}
