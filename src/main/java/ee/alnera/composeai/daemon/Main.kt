package ee.alnera.composeai.daemon

import ee.alnera.composeai.daemon.protocol.RenderResponse
import java.io.File
import kotlinx.serialization.json.Json

/** Wire format: absent nullable fields read as null, and null fields are left out. */
private val json = Json { explicitNulls = false }

/**
 * Renders each JSON request line of standard input into `args[0]` (`.` when absent), answering a
 * JSON line on standard output; a line that fails answers its `error`.
 */
fun main(args: Array<String>) {
  val engine = RenderEngine(File(args.firstOrNull() ?: "."))
  System.`in`.bufferedReader().lineSequence().forEach { line ->
    val response =
      runCatching { engine.render(json.decodeFromString(line)) }
        .getOrElse { RenderResponse(error = "${it.javaClass.simpleName}: ${it.message}") }
    println(json.encodeToString(response))
  }
}
