/*
 * Holds the engine's current mode and its context: the state type, the user in focus, what a user
 * pick is for, an age counter and the screen attached to this state. The constructor starts the
 * intent at WHATEVS and age at zero, and the screen stays null until setBaseGroup is called.
 */
package com.briradex.engine;

import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.ScreenBase;

public class EngineState {

    public EngineController.EngineStateType stateType;
    public UserCG focusUser;
    public InputIntentType inputIntentType;
    public float age;

    private ScreenBase screenBase;

    public EngineState(EngineController.EngineStateType stateType, UserCG focus) {
        this.stateType=stateType;
        inputIntentType = InputIntentType.WHATEVS;
        focusUser=focus;
        age=0;
    }

    public InputIntentType getInputIntentType() {
        return inputIntentType;
    }

    public ScreenBase getScreen() {
        return screenBase;
    }

    public void setBaseGroup(ScreenBase screenBase) {
        this.screenBase = screenBase;
    }
    
    public void setFocusUser(UserCG focus) {
        focusUser=focus;
    }

    public void setInputIntentType(InputIntentType inputIntentType) {
        this.inputIntentType = inputIntentType;
    }

    public void setType(EngineController.EngineStateType newType) {
    	SmartLog.logMethod();
    	stateType=newType;
    }
    
    /**
     * Purpose of the next user selection; WHATEVS is the neutral value set by the constructor, and
     * each other value names a target for the picked user.
     */
    public static enum InputIntentType {
        PICKING_USER_FOR_PRIVATE_MESSAGE,
        WHATEVS,
        PICKING_USER_FOR_SHOP_CAPSULE_GIFT,
        PICKING_USER_FOR_ITEM_GIFT,
        PICKING_USER_FOR_VIP_INVITE;
    }
    
}
