/*
 * Wires the decision feature for Koin: the three view models are built fresh on each request,
 * while the API service, the two DAO bindings and DecisionRepository2 are singletons. Each get()
 * is resolved by type from whichever module registers it, so these modules only work when loaded
 * together through modules.
 */
package com.heytap.lab.di

import com.heytap.lab.LabConfig
import com.heytap.lab.data.api.DecisionApi
import com.heytap.lab.data.api.EmptyClientConfig
import com.heytap.lab.data.decision.DecisionActionDao
import com.heytap.lab.data.decision.DecisionDao
import com.heytap.lab.data.decision.DecisionLocalDataSource
import com.heytap.lab.data.decision.DecisionRepository
import com.heytap.lab.data.decision.DecisionRepository2
import com.heytap.lab.decision.viewModel.DecisionAddViewModel
import com.heytap.lab.decision.viewModel.DecisionEditViewModel
import com.heytap.lab.decision.viewModel.DecisionMainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

private val decisionModule = module {
    viewModel {
        DecisionMainViewModel(get())
    }

    viewModel {
        DecisionAddViewModel(get())
    }

    viewModel {
        DecisionEditViewModel(get())
    }
}

private val dataModule = module {
    // Built once, on first request, against LabConfig.baseUrl.
    single<DecisionApi> {
        EmptyClientConfig.createService(
            DecisionApi::class.java,
            LabConfig.baseUrl,
        )
    }

    // Anything asking for DecisionActionDao receives this DecisionRepository, since the declared
    // interface type is the lookup key.
    single<DecisionActionDao> {
        DecisionRepository(get())
    }
}

private val databaseModule = module {
    single<DecisionDao> {
        DecisionLocalDataSource(get())
    }
}

private val repositoryModule = module {
    single {
        DecisionRepository2(get(), get())
    }
}

/**
 * Adding modules with + yields a list to load; their order does not matter because lookups happen
 * at injection time.
 */
val modules = decisionModule + dataModule + databaseModule + repositoryModule
