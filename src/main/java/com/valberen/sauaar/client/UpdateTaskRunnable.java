/*
 * Builds a fresh checker from the agent for the stored callback, stores it as the agent's current
 * checker, and starts its check.
 */
package com.valberen.sauaar.client;

final class UpdateTaskRunnable implements Runnable {
    final SelfUpdateAgent.UpdateChecker checker;
    final SelfUpdateAgent agent;
    final UpdateCallback callback;

    UpdateTaskRunnable(SelfUpdateAgent.UpdateChecker checker, SelfUpdateAgent agent, UpdateCallback callback){
        this.checker = checker;
        this.agent = agent;
        this.callback = callback;
    }
    @Override
    public final void run()
    {
        agent.currentChecker = agent.buildChecker(callback);
        // If building the checker returned null, no check runs.
        if (agent.currentChecker != null) {
            agent.currentChecker.check();
        }
    }
}
