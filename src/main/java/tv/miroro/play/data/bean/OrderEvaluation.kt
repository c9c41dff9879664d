/*
 * Pairs an evaluation with its user; both are nullable and must be passed.
 */
package tv.miroro.play.data.bean

data class OrderEvaluation(
        val evaluation: Evaluation?,//评价内容
        val user: UserBean?)//用户
