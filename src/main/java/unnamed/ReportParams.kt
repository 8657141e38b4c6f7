/*
 * Carries a report type, 0 by default, plus an optional order and content.
 */
package unnamed

class ReportParams(
        val reportType: Int = 0) {

    var sortOrder: Int? = null

    var reportContent: String? = null

    companion object {
    }

}
