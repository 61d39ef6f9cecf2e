package com.selroza.player.data

/** 登录用户（ApiClient.parseUser 构造） */
data class User(
    val id: Long,
    val username: String,
    val status: Int,
)
