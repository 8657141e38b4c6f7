package unnamed;

/**
 * The channel of event upload requests.
 */
class EventUploadRequests implements RequestChannel<Callback2<PageInfo>> {
}
