package com.mivorio.dev245803.app290191;

import android.os.AsyncTask;

/**
 * Base of the track info lookups. A screen keeps the running one so it can cancel it.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
