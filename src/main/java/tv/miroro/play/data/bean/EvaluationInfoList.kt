package tv.miroro.play.data.bean

/** A page of evaluations of a gamemate. */
class EvaluationInfoList(
        var items: List<OrderEvaluation>? = null,
        var breakpoint: String? = null,
        var count: Long = 0
)
