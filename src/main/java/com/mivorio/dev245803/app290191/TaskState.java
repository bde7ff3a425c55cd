package com.mivorio.dev245803.app290191;

/** State of a PlaylistSerializer or PlaylistBuilder run; CANCELLED may be set from another thread. */
enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
