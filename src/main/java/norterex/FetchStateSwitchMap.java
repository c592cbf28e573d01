/*
 * Maps each DetachedCheckoutState ordinal to a case number from 1 to 5 for use by switch
 * statements. Each store sits in its own try block catching NoSuchFieldError, so a constant
 * missing at run time leaves its slot at 0 instead of failing class initialisation.
 */
package norterex;

class FetchStateSwitchMap{
    static final int[] $SwitchMap$norterex$DetachedCheckoutState;

    static{
        // Sized from values(), so any constant not listed below keeps 0, which matches no case.
        $SwitchMap$norterex$DetachedCheckoutState = new int[DetachedCheckoutState.values().length];

        try{
            $SwitchMap$norterex$DetachedCheckoutState[DetachedCheckoutState.NOT_STARTED.ordinal()] = 1;
        }catch (NoSuchFieldError ignored){
        }

        try{
            $SwitchMap$norterex$DetachedCheckoutState[DetachedCheckoutState.DETACHED_CHECKOUT.ordinal()] = 2;
        }catch (NoSuchFieldError ignored){
        }

        try{
            $SwitchMap$norterex$DetachedCheckoutState[DetachedCheckoutState.DETACHED_FETCH.ordinal()] = 3;
        }catch (NoSuchFieldError ignored){
        }

        try{
            $SwitchMap$norterex$DetachedCheckoutState[DetachedCheckoutState.DETACHED_JOIN.ordinal()] = 4;
        }catch (NoSuchFieldError ignored){
        }

        try{
            $SwitchMap$norterex$DetachedCheckoutState[DetachedCheckoutState.FINISHED.ordinal()] = 5;
        }catch (NoSuchFieldError ignored){
        }

    }
}
