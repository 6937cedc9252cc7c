package network

object Constants {
    const val TAG = "NetworkTypeChange"
}
