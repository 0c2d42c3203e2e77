/*
 * Sends decision changes to the remote DecisionApi and relays its responses. Every method builds
 * its request inside a lambda given to fetchWithNetworkCheck along with an empty string. It then
 * passes the service call's result to executeResponse, which also receives the caller's
 * handleExecute callback where one exists. Request bodies for sorting and batch upload are
 * assembled as JSON strings with org.json.
 */
package com.heytap.lab.data.decision

import com.google.gson.Gson
import com.heytap.lab.data.api.DecisionApi
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.network.RemoteDataSourceImpl
import com.heytap.lab.decision.bean.DecisionBeanEntity
import com.heytap.lab.decision.bean.DecisionBeanList
import com.heytap.lab.utils.OLabLogger
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

class DecisionRepository(private val service: DecisionApi) : RemoteDataSourceImpl(), DecisionActionDao {

    override suspend fun runDecisionListAction(
        handleExecute: (suspend (CoroutineScope, DecisionBeanList) -> Unit)
    ): Result2<DecisionBeanList> {
        return fetchWithNetworkCheck({
            executeResponse(service.getAllDecisions(), onData = handleExecute)
        }, "")
    }

    override suspend fun runDecisionUpdate(
        decision: DecisionEntity,
        handleExecute: (suspend (CoroutineScope, DecisionEntity) -> Unit)
    ): Result2<DecisionEntity> {
        return fetchWithNetworkCheck({
            executeResponse(service.updateDecision(decision), onData = handleExecute)
        }, "")
    }

    override suspend fun runDecisionAction(
        decisionEntity: DecisionEntity,
        handleExecute: (suspend (CoroutineScope) -> Unit)
    ): Result2<String> {
        // Deletion sends both decisionId and type as a string map, with type converted through
        // toString.
        return fetchWithNetworkCheck({
            val deletePara = HashMap<String, String>()
            deletePara["decisionId"] = decisionEntity.decisionId
            deletePara["type"] = decisionEntity.type.toString()
            executeResponse(service.deleteDecision(deletePara), handleExecute)
        }, "")
    }

    /**
     * Posts the ids to sortDecisions in list order, so ["a","b"] becomes {"decisionIds":["a","b"]}
     * and an empty list sends an empty array; no callback is passed to executeResponse.
     */
    override suspend fun queryDecisionsByIds(sortIds: List<String>):Result2<String>{
        return fetchWithNetworkCheck({
            val sortArray = JSONArray()
            sortIds.forEach {
                sortArray.put(it)
            }
            var jsonObject = JSONObject().put("decisionIds", sortArray)
            val jsonString = jsonObject.toString()
            executeResponse(service.sortDecisions(jsonString))
        }, "")
    }

    override suspend fun runDecisionBatch(
        decisions: List<DecisionEntity>,
        needDeleteIds: List<String>,
        orderingIdList: List<String>,
        handleExecute: (suspend (CoroutineScope) -> Unit)
    ): Result2<String> {

        return fetchWithNetworkCheck({
            val uploadBodyJson = JSONObject()
            val decisionListPara = JSONArray()
            val gson = Gson()
            decisions.forEach {
                // Each entity is cut down to decisionId, subject and options, serialised by Gson,
                // then reparsed into a JSONObject so it nests as an object rather than as an
                // escaped string.
                val jsonDecisionBeanEntity  =
                    gson.toJson(DecisionBeanEntity(it.decisionId,it.subject,it.options))
                val jsonDecisionBeanEntityJson = JSONObject(jsonDecisionBeanEntity)
                decisionListPara.put(jsonDecisionBeanEntityJson)
            }
            // The final body has the shape
            // {"decisionList":[...],"deletedIdList":[...],"sort":[...]}, and empty lists still
            // send empty arrays.
            uploadBodyJson.put("decisionList",decisionListPara)
                .put("deletedIdList", JSONArray(needDeleteIds))
                .put("sort", JSONArray(orderingIdList))
            OLabLogger.warn("DecisionRepository", "upload jsonObject:$uploadBodyJson")
            val uploadBodyString = uploadBodyJson.toString()
            executeResponse(service.uploadDecision(uploadBodyString),handleExecute)
        }, "")
    }


}
