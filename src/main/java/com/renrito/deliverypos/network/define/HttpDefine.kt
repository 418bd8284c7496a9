package com.renrito.deliverypos.network.define

class HttpDefine {
    companion object {
        /////////////////////////////////////////////
        // 네트워크 분류
        /////////////////////////////////////////////
        private val SERVICE = 0             //서비스
        /**
         * Values for CURRENT_SERVER; any other value falls back to the dev hosts.
         */
        private val DEV = 1                 //개발테스트


        /////////////////////////////////////////////
        // 현재 서비스 상태
        /////////////////////////////////////////////
        private var CURRENT_SERVER = SERVICE //현재 서버의 형태


        /////////////////////////////////////////////
        // 서비스 상태에 따른 서버 도메인(host)
        /////////////////////////////////////////////

        private val SERVICE_SERVER_HOST = "https://service-server.example"         //개발운영 서버 도메인
        private val DEV_SERVER_HOST = "https://dev-server.example"     //개발테스트 서버 도메인


        /////////////////////////////////////////////
        // 서비스 상태에 따른 외부서버 도메인(host)
        /////////////////////////////////////////////

        private val SERVICE_CUPPING = "http://service-partner.example"         //개발운영 서버 도메인
        private val DEV_CUPPING = "http://dev-partner.example"     //개발테스트 서버 도메인

        /////////////////////////////////////////////
        // 실제서버 요청 URI
        /////////////////////////////////////////////

        const val INIT = "/init"
        /**
         * Paths are relative to the base URL; SETTING is /preference while PUSH sits under
         * /preferences.
         */
        const val SETTING = "/preference"
        const val PUSH = "/preferences/push"
        const val KILLAPP = "/exit"
        const val SIGNOUT = "/signout"

        /////////////////////////////////////////////
        // 실제서버 요청시 사용될 전체 도메인
        /////////////////////////////////////////////

        /**
         * The system property deliverypos.host, set by runs and tests here, points the app at the
         * server stand-in; a device has none.
         */
        val serverHost: String
            get() = System.getProperty("deliverypos.host") ?: when (CURRENT_SERVER) {
                // CURRENT_SERVER starts at SERVICE, so this returns the service host unless it
                // is changed.
                SERVICE -> SERVICE_SERVER_HOST
                DEV     -> DEV_SERVER_HOST
                else    -> DEV_SERVER_HOST
            }

        /**
         * Uses the same CURRENT_SERVER switch as serverHost, so both always point at one
         * environment.
         */
        val serverCupping: String
            get() = when (CURRENT_SERVER) {
                SERVICE -> SERVICE_CUPPING
                DEV     -> DEV_CUPPING
                else    -> DEV_CUPPING
            }
    }
}
