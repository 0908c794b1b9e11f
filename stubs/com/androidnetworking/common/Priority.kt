// Stand-in for com.androidnetworking.common.Priority (Fast Android Networking, not served by any
// registry): only the value the callers use. It travels with the OkHttp request as a typed tag.
package com.androidnetworking.common

enum class Priority { MEDIUM }
