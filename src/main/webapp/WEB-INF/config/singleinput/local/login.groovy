// The sign-in of the single sign-in system "local" (LocalSingleInputLogin): posts the account the user gave to the
// system's /login form through the session's client; null when signed in, else the message shown to the user.
def request = client.getHelper(server).request("/login", "POST")
request.addParameter("loginName", args.user)
request.addParameter("password", args.pass)
def response = request.connect()
response.status == 200 ? null : "登录失败"
