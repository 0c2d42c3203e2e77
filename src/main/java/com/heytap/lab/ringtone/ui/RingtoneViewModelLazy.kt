package com.heytap.lab.ringtone.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel

class RingtoneViewModelLazy(private val owner: LifecycleOwner, private val qualifier: org.koin.b.h.a_2?, private val parameters: Function0<*>?) :
    () -> ViewModel {
    /**
     * The unchecked cast only satisfies the resolver's signature; a null parameters passes through
     * unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): ViewModel {
        return org.koin.androidx.viewmodel.b.a.b_2.a(owner, RingtoneViewModel::class, qualifier, parameters as Function0<Nothing>?)
    }
}
