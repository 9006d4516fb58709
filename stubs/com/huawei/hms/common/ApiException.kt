// Stand-in for HMS's ApiException: an Exception with a status code.
package com.huawei.hms.common

class ApiException(val statusCode: Int, message: String) : Exception("$statusCode: $message")
