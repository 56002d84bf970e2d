package com.sollaza.ythelpers.Common;

import com.sollaza.ythelpers.Model.UserModel;

public class Common {

    /**
     * The signed-in user, set by HomeActivity once the server has answered.
     */
    public static UserModel userModel;
}
