package ee.alnera.composeai.samples

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.PreviewWrapper

/** A tagged text and two "OK" buttons, the first tagged. */
@Composable
fun Greeting() = Column {
  // Child order sets the refs the tests use: this text is `0.0` and the tagged button `0.1`.
  Text("Hello", Modifier.testTag("greeting"))
  Button({}, Modifier.testTag("ok")) { Text("OK") }
  // This button has no tag, so tag `ok` matches once while text `OK` matches twice.
  Button({}) { Text("OK") }
}

/** A wrapper with a dark MaterialTheme. */
class DarkWrapper {
  /** [content] in the dark theme. */
  @Composable
  fun Wrap(content: @Composable () -> Unit) = MaterialTheme(darkColorScheme(), content = content)
}

/** [Greeting], its wrapper named by annotation. */
@PreviewWrapper(DarkWrapper::class)
@Composable
fun WrappedGreeting() = Greeting()
