package com.zenrario.renrenmusic

import com.prinotec.cnframework.HBActivity

/**
 * Base of the app's screens.
 */
open class BaseActivity : HBActivity()
