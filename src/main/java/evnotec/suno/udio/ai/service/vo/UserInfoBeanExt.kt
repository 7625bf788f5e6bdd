/*
 * Adds extensions to UserInfoBean, exposed to Java as UserInfoBeanKt.
 */
@file:JvmName("UserInfoBeanKt")

package evnotec.suno.udio.ai.service.vo

/**
 * The points badge text.
 */
fun UserInfoBean.getUserPoint(): String = point.toString()

fun UserInfoBean.isInfinitePoint(): Boolean = isInfinitePoint
