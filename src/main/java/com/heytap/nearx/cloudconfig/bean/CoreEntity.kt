package com.heytap.nearx.cloudconfig.bean

import com.heytap.baselib.database.annotation.DbField

/**
 * One row of a type-1 config's database: its table is CoreEntity, its values the text columns
 * data1 to data20, which a service's bean maps by @FieldOption(priority = N).
 */
class CoreEntity(
    @DbField val id: Int = 0,
    @DbField val data1: String? = null,
    @DbField val data2: String? = null,
    @DbField val data3: String? = null,
    @DbField val data4: String? = null,
    @DbField val data5: String? = null,
    @DbField val data6: String? = null,
    @DbField val data7: String? = null,
    @DbField val data8: String? = null,
    @DbField val data9: String? = null,
    @DbField val data10: String? = null,
    @DbField val data11: String? = null,
    @DbField val data12: String? = null,
    @DbField val data13: String? = null,
    @DbField val data14: String? = null,
    @DbField val data15: String? = null,
    @DbField val data16: String? = null,
    @DbField val data17: String? = null,
    @DbField val data18: String? = null,
    @DbField val data19: String? = null,
    @DbField val data20: String? = null
)
