/*
 * Converts between objects and JSON by reflection and builds the common event header.
 * toJsonWithPrefix and fillJsonFromAnnotations copy annotated fields into a JSONObject.
 * parseToInstance goes the other way: it creates an instance through ReflectUtils, then writes
 * each declared field whose JSON value getValueFromJson can convert. loadHeadProperties first
 * waits for the module config and then for a time from NtpHelper, and only inside both callbacks
 * passes the filled header on.
 */
package com.heytap.nearx.track.internal.device

import android.text.TextUtils
import com.heytap.baselib.database.annotation.DbField
import com.heytap.baselib.identity.ClientIdUtils
import com.heytap.nearx.track.internal.base.JsonWrapper
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.base.context.ModuleConfigManager
import com.heytap.nearx.track.internal.ntp.NtpHelper
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.util.trackLogger
import com.heytap.nearx.track.internal.util.stackMsg
import com.heytap.nearx.visulization_assist.JsonField
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Field

object TrackParseUtil {

  /**
   * 将目标通过反射转化为JSON对象
   * @param target 目标对象
   * @param prefix 字段前缀(默认：$)
   */
  @Throws(IllegalAccessException::class, JSONException::class)
  fun toJsonWithPrefix(target: Any, prefix: String = "$"): JSONObject {
    val json = JSONObject()
    // Only fields declared on the target's own class are read, not inherited ones; a field named
    // count whose DbField value is empty is stored as "$count" with the default prefix.
    target.javaClass.declaredFields.forEach { field: Field ->
      field.getAnnotation(DbField::class.java)?.let {
        val key = if (it.value.isEmpty()) prefix + field.name else it.value
        field.isAccessible = true
        json.put(key, field.get(target))
      }
    }
    return json
  }

  /**
   * 将JSON字符串转化为实体类
   * @param src JSON字符串
   */
  fun <T> parseToInstance(src: String, convertType: Class<T>): T? {
    return ReflectUtils.newInstance(convertType)?.let { instance ->
      val json: JsonWrapper? = try {
        JsonWrapper.parse(src)
      } catch (e: JSONException) {
        trackLogger.logError("TrackParseUtil", "convertToClassInstanceByField error=[${e.stackMsg()}]")
        null
      }
      // If parsing failed, json is null, so the new instance is returned with only its constructor
      // defaults.
      json?.let { convertType.declaredFields.forEach { field: Field ->
          getValueFromJson(it, field.name, field.type)?.let { value ->
            try {
              // A reflection failure on one field is logged and skipped, so the remaining fields
              // are still filled.
              ReflectUtils.setFieldValue(convertType, field.name, instance, value)
            } catch (e: NoSuchFieldException) {
              trackLogger.logError("TrackParseUtil", "convertToClassInstanceByField NoSuchFieldException error=[${e.stackMsg()}]")
            } catch (e: ClassNotFoundException) {
              trackLogger.logError("TrackParseUtil", "convertToClassInstanceByField ClassNotFoundException error=[${e.stackMsg()}]")
            } catch (e: IllegalAccessException) {
              trackLogger.logError("TrackParseUtil", "convertToClassInstanceByField IllegalAccessException error=[${e.stackMsg()}]")
            }
          }
        }
      }
      instance
    }
  }


  /**
   * Any exception while reading is logged as a warning and becomes null, as do unsupported types,
   * so parseToInstance leaves that field as constructed.
   */
  private fun getValueFromJson(json: JsonWrapper, key: String, clazz: Class<*>) = try {
    when {
      clazz == Int::class.java || clazz == Int::class.javaPrimitiveType -> json.getInt(key)

      clazz == Long::class.java || clazz == Long::class.javaPrimitiveType -> json.getLong(key)

      clazz == Double::class.java || clazz == Double::class.javaPrimitiveType -> json.getDouble(key)

      clazz == Float::class.java || clazz == Float::class.javaPrimitiveType -> json.getFloat(key)

      clazz == String::class.java -> json.getString(key)

      // booleans are stored as 1 / 0
      clazz == Boolean::class.java || clazz == Boolean::class.javaPrimitiveType -> json.getInt(key) == 1

      // A java.util.List field is read from a semicolon-separated string, so "a;b;" becomes [a, b]
      // once the trailing empty part is dropped; an empty string gives null.
      clazz == MutableList::class.java -> json.getString(key)?.let {
        if (TextUtils.isEmpty(it)) null
        else listOf(*it.split(";".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray())
      }

      else -> null
    }
  } catch (e: Exception) {
    trackLogger.logWarn("TrackParseUtil", "getValueFromJson error=$e")
    null
  }

  fun fillJsonFromAnnotations(o: Any?, container: JSONObject) {
    if (o == null) {
      return
    }
    // Walks from the runtime class up through its superclasses and stops before Object; a
    // superclass field with the same JSON name as a subclass field overwrites it, because it is
    // put later.
    var cls: Class<*> = o.javaClass
    do {
      for (field in cls.declaredFields) {
        field.getAnnotation(JsonField::class.java)?.let {
          val name = if (it.value.isEmpty()) field.name else it.value
          field.isAccessible = true
          container.put(name, field.get(o))
        }
      }
      cls = cls.superclass as Class<*>
    } while ((cls != Any::class.java))
  }

  fun loadHeadProperties(moduleId: Long, callBack: (JSONObject) -> Unit) {
    ModuleConfigManager.instance.observeModuleConfig(moduleId) { config: ModuleConfig? ->
      NtpHelper.getTimeAsync {
        val header = JSONObject()
        val app = GlobalConfig.application
        header.put("\$appVersion", DeviceInfo.versionName)
        header.put("\$appPackage", app.packageName)
        header.put("\$moduleId", moduleId.toString())
        header.put("\$clientId", ClientIdUtils.getClientId(app))
        header.put("\$localId", DeviceInfo.localId)
        header.put("\$ssoid", DeviceInfo.getAppId())
        header.put("\$appUuid", DeviceInfo.appUuid)
        header.put("\$access", AccessHelper.getAccess(app))
        header.put("\$multiUserId", DeviceInfo.multiDeviceSn)
        header.put("\$guid", DeviceInfo.getGUID())
        header.put("\$duid", DeviceInfo.getDUID())
        header.put("\$ouid", DeviceInfo.getOUID())
        header.put("\$brand", DeviceInfo.displayBrand)
        header.put("\$model", DeviceInfo.model)
        header.put("\$platform", DeviceInfo.hardwareKind)
        header.put("\$osVersion", DeviceInfo.osVersion)
        header.put("\$romVersion", DeviceInfo.romVersion)
        header.put("\$sdkPackageName", "com.heytap.nearx.track")
        header.put("\$sdkVersion", 10009)
        header.put("\$channel", config?.channel)
        header.put("\$androidVersion", DeviceInfo.androidVersion)
        header.put("\$carrier", DeviceInfo.getCarrierType(app))
        // $postTime is the value handed to the getTimeAsync callback.
        header.put("\$postTime", it)
        header.put("\$region", DeviceInfo.getChannel())
        header.put("\$appName", DeviceInfo.appName)
        header.put("\$headExtField", config?.headProperty)

        callBack(header)
      }
    }
  }
}
