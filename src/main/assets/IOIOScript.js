// The user's script: the app runs assets/<app name>.js and calls its OnCreate.
function OnCreate(newVersion, debug) {
    document.body.appendChild(document.createTextNode("Hello from IOIOScript.js"));
}
