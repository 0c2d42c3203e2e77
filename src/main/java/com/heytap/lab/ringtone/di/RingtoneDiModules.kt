/*
 * Registers the ringtone feature's dependencies with Koin and exposes them as one list through
 * modules. The network services, data sources and repositories are singletons, and the two view
 * models are built through Koin's viewModel factory. Each get() is matched by type, and a
 * definition is only built when it is first requested, so the modules can reference one another's
 * types whatever their order in the list.
 */
package com.heytap.lab.ringtone.di

import android.content.Context
import com.heytap.lab.BaseApp
import com.heytap.lab.LabConfig
import com.heytap.lab.data.api.EmptyClientConfig
import com.heytap.lab.ringtone.api.DownloadApi
import com.heytap.lab.ringtone.api.RingtoneApi
import com.heytap.lab.ringtone.repository.RingtoneDataRepository
import com.heytap.lab.ringtone.repository.RingtoneLocalDataSource
import com.heytap.lab.ringtone.repository.RingtoneLocalRepository
import com.heytap.lab.ringtone.repository.RingtonePrefs
import com.heytap.lab.ringtone.repository.RingtoneRemoteDataSource
import com.heytap.lab.ringtone.repository.RingtoneRemoteRepository
import com.heytap.lab.ringtone.repository.RingtoneRepository
import com.heytap.lab.ringtone.viewmodel.DisPatchViewModel
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

// The modules are declared before allModules so they are initialized first.
private val viewModelModule = module {
    viewModel {
        RingtoneViewModel(
            get(),
            get(),
            get()
        )
    }
    viewModel {
        DisPatchViewModel(get(), get())
    }
}

private val dataModule = module {
    // The download service is created against LabConfig.fallbackUrl, while RingtoneApi below uses
    // baseUrl; consumers tell the two apart by their interface type.
    single {
        EmptyClientConfig.createService(
            DownloadApi::class.java,
            LabConfig.fallbackUrl
        )
    }
    single {
        EmptyClientConfig.createService(
            RingtoneApi::class.java,
            LabConfig.baseUrl
        )
    }
    single { RingtoneRemoteDataSource(get()) }
    single { RingtoneRepository(get()) }
    single { RingtoneDataRepository() }
}

private val useCaseModule = module {

    single { (RingtoneRemoteRepository(get(), get())) }

    single { (RingtoneLocalRepository(get())) }

}

private val repositoryModule = module {

    // This SharedPreferences is bound under a name rather than by plain type, so the lookup below
    // must pass the same name or resolution fails.
    single(named("RingtoneSPRepository")) {
        BaseApp.INSTANCE.getSharedPreferences("ringtone_sp_info", Context.MODE_PRIVATE)
    }
    single { RingtonePrefs.get(get(named("RingtoneSPRepository"))) }
    single { RingtoneLocalDataSource(get()) }
}

/**
 * The plus operator on Module joins the four modules into a single list in this order.
 */
private val allModules: List<Module> =
    repositoryModule + viewModelModule + dataModule + useCaseModule

val modules: List<Module>
    get() = allModules
