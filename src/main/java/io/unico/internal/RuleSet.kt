/*
 * Holds a rule set that Gson maps from the JSON keys union_operation, actions and rules, reading
 * the union operation through UnionOperationAdapter; the getters return the stored values as they
 * are.
 */
package io.unico.internal

import com.google.gson.annotations.JsonAdapter as b_2
import com.google.gson.annotations.SerializedName as c_2

data class RuleSet constructor(
    @c_2("union_operation")
    @b_2(
        UnionOperationAdapter::class
    )
    private var unionOperation: UnionOperation,

    @c_2("actions")
    private var actions: RuleActions,

    @c_2("rules")
    private var rules: List<Rule>,
) {

    fun getUnionOperation(): UnionOperation {
        return unionOperation
    }

    fun getRules(): List<Rule> {
        return rules
    }

    fun getActions(): RuleActions {
        return actions
    }
}
