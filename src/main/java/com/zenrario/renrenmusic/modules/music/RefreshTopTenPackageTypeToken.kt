package com.zenrario.renrenmusic.modules.music

import com.google.gson.reflect.TypeToken

/**
 * Keeps the generic type List<MusicFragment.RedPackageData> available so Gson can deserialize the
 * list.
 */
class RefreshTopTenPackageTypeToken: TypeToken<List<MusicFragment.RedPackageData>>()
