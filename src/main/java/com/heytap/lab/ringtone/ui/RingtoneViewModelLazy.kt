/*
 * Builds the RingtoneViewModel for the given owner through Koin, passing the qualifier and the
 * parameter supplier on unchanged.
 */
package com.heytap.lab.ringtone.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class RingtoneViewModelLazy(private val owner: LifecycleOwner, private val qualifier: org.koin.core.qualifier.Qualifier?, private val parameters: Function0<*>?) :
    () -> ViewModel {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): ViewModel {
        // The unchecked cast assumes the supplier yields DefinitionParameters. Any other type
        // fails only later, when its result is used.
        return owner.getViewModel(RingtoneViewModel::class, qualifier, parameters as Function0<org.koin.core.parameter.DefinitionParameters>?)
    }
}
