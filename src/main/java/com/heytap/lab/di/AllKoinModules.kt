/*
 * Declares the Koin definitions for the card feature and exposes them as one list. View models are
 * built per request from CardRepository and UserPrefs. The repository is a singleton that combines
 * a remote source over the HTTP CardApi with a local source over AppDataBase. UserPrefs and
 * AppDataBase are not defined here, so another loaded module must provide them.
 */
package com.heytap.lab.di

import com.heytap.lab.LabConfig
import com.heytap.lab.data.api.CardApi
import com.heytap.lab.data.api.EmptyClientConfig
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.decision.CardDao
import com.heytap.lab.data.decision.CardLocalDataSource
import com.heytap.lab.data.decision.CardRemoteDataSource
import com.heytap.lab.data.decision.CardRepository
import com.heytap.lab.data.decision.CardRequestDao
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.home.viewmodel.DisPatchViewModel
import com.heytap.lab.modules.home.viewmodel.HomeViewModel
import com.heytap.lab.modules.home.viewmodel.TransitionViewModel
import com.heytap.lab.modules.setting.viewmodel.UserInfoViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * 全量Koin模块集合，包含所有模块
 */
object AllKoinModules {
    
    private val viewModelModule = module {

        // Each view model is scoped to its owner, and get() resolves dependencies only when the
        // view model is created, so a missing binding fails then rather than at startup.
        viewModel<HomeViewModel> {
            HomeViewModel(
                get<CardRepository>(),
                get<UserPrefs>()
            )
        }

        viewModel<UserInfoViewModel> {
            UserInfoViewModel(
                get<UserPrefs>()
            )
        }

        viewModel<TransitionViewModel> {
            TransitionViewModel(
                get<CardRepository>()
            )
        }

        viewModel<DisPatchViewModel> {
            DisPatchViewModel(
                get<UserPrefs>()
            )
        }
    }


    private val repositoryModule = module {
        // The service is built once, on first lookup, so LabConfig.baseUrl is read only at that
        // moment.
        single<CardApi> {
            EmptyClientConfig.createService(CardApi::class.java, LabConfig.baseUrl)
        }

        // This definition is bound to the interface type, so consumers must ask for CardRequestDao
        // rather than CardRemoteDataSource.
        single<CardRequestDao> {
            CardRemoteDataSource(get<CardApi>())
        }
    }

    private val dataSourceModule = module {
        single<CardDao> {
            CardLocalDataSource(get<AppDataBase>())
        }
    }

    private val decisionModule = module {
        single<CardRepository> {
            CardRepository(
                get<CardRequestDao>(),
                get<CardDao>()
            )
        }
    }

    /**
     * Koin's plus operator on Module joins the four modules into a List<Module>.
     */
    private val allModules = viewModelModule + repositoryModule + dataSourceModule + decisionModule
    
    /**
     * 获取全量模块列表
     */
    fun getModules(): List<Module> = allModules
}
