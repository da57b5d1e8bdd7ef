/*
 * cordova.exec for the app's bundled pages: the bridge of the Cordova stand-in
 * (stubs/java/org/apache/cordova). cordova.exec(success, fail, service, action, args) calls
 * cordovaNative.exec(service, action, callbackId, argsJson); the plugin answers through
 * cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback).
 */
var cordova = {
  callbacks: {},
  nextId: 0,
  exec: function (success, fail, service, action, args) {
    var id = service + cordova.nextId++;
    cordova.callbacks[id] = {success: success, fail: fail};
    cordovaNative.exec(service, action, id, JSON.stringify(args || []));
  },
  callbackFromNative: function (id, isSuccess, status, args, keepCallback) {
    var callback = cordova.callbacks[id];
    if (!callback) {
      return;
    }
    if (!keepCallback) {
      delete cordova.callbacks[id];
    }
    var f = isSuccess ? callback.success : callback.fail;
    if (f) {
      f.apply(null, args);
    }
  }
};
