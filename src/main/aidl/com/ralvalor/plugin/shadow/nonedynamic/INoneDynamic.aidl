package com.ralvalor.plugin.shadow.nonedynamic;

import android.os.Bundle;

// The plugin host's service: each request and reply is a Bundle keyed by ParamKeywords.
interface INoneDynamic {
  Bundle call(in Bundle param);
}
