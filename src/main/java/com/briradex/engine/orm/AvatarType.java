package com.briradex.engine.orm;

/**
 * Where a user's avatar image comes from, told by its path prefix (see UserCG).
 */
public enum AvatarType {
    GENERIC,
    FACEBOOK,
    UPLOAD
}
