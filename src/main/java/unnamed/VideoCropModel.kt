package unnamed

/**
 * The crop screen's model: the screen keeps no data of its own beyond the controller's.
 */
class VideoCropModel
