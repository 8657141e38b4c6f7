package unnamed;

/**
 * The channel of cloud control requests.
 */
class ControlRequests implements RequestChannel<Callback2<PageInfo>> {
}
