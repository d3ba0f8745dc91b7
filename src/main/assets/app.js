// The page side of the bridge: the activity loads these three functions by name.
function _Run(cmd) { return eval(cmd); }
function _SafeRun(cmd) { try { return eval(cmd); } catch(e) { console.error(e.message); } }
function _Call(func, param, args) { return window[func].apply(null, [param].concat(args)); }
