package app.listeners;

import com.google.firebase.functions.FunctionsRegistrar;

import java.util.HashMap;

/**
 * Component factory that delegates to {@link FunctionsRegistrar}.
 */
public final class FunctionsComponentRegistrar implements ve.e_2 {

    /**
     * A single shared instance, created in the static block when the class loads.
     */
    public final static FunctionsComponentRegistrar INSTANCE;

    @Override
    public Object b(ve.c_2 container) {

        return FunctionsRegistrar.a(container);
    }

    static {
        FunctionsComponentRegistrar functionsComponentRegistrar = new FunctionsComponentRegistrar();
        INSTANCE = functionsComponentRegistrar;
    }

    /**
     * The given task is returned through o() with an l_2 built from the other four arguments;
     * nothing is awaited here.
     */
    public static pc.g_2 callFunction(gg.e_2 rpcEndpoint, final String str, final HashMap hashMap, final gg.g_2 options, pc.g_2 task) {
      ag.l_2 onCompleteTarget = new ag.l_2(rpcEndpoint, str, hashMap, options);
      return task.o(onCompleteTarget);
    }
}
