package unnamed

/** Callers name CameraPermissionRequester this way. */
internal typealias CameraPermissionUtil = CameraPermissionRequester
