package com.android.socket

/** A command pushed over the long connection. */
class Command(val id: Any?, val command: String?)
