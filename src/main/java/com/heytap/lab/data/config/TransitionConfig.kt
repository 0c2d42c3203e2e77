/*
 * Reads two bundled JSON assets with Gson and copies their entries into maps the caller passes in.
 * Each loader parses the whole file into an array, then puts one key/value pair per entry. A
 * repeated key keeps the last entry's value, and keys already in the map but absent from the file
 * stay as they were.
 */
package com.heytap.lab.data.config

import com.google.gson.Gson
import com.heytap.lab.BaseApp
import com.heytap.lab.modules.home.bean.TransitionName
import com.heytap.lab.modules.home.bean.TransitionType
import java.io.BufferedReader

class TransitionConfig {
    companion object{

        fun loadTransitionNames(map:HashMap<String,String>){
            val gson = Gson()
            val stream = BaseApp.INSTANCE.assets.open("transitionname.json")
            // use closes the reader, and with it the asset stream, even if readText throws.
            val json = stream.bufferedReader().use(BufferedReader::readText)
            val result = gson.fromJson(json,Array<TransitionName>::class.java)

            for (item in result) {
                map[item.transitionName] = item.jumpName
            }
        }

        fun loadTransitionTypes(map:HashMap<String,Int>){
            val gson = Gson()
            val stream = BaseApp.INSTANCE.assets.open("transitiontype.json")
            val json = stream.bufferedReader().use(BufferedReader::readText)
            val result = gson.fromJson(json, Array<TransitionType>::class.java)

            for (item in result) {
                map[item.packageName] = item.transitionType
            }
        }
    }
}
