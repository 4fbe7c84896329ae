package io.unico.internal

/** Body of ForensicsApi.refreshToken (POST api/authorize/refresh); the token travels in a header. */
class RefreshRequest
